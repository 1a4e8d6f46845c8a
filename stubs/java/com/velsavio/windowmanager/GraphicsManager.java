/*
 * Stand-in for the game engine's graphics manager (not rebuilt): it has one renderer, so the
 * renderer type it is given changes nothing.
 */
package com.velsavio.windowmanager;

public class GraphicsManager
{
    public enum RendererType { NativeWindow }

    public static void setRendererType(RendererType type)
    {
    }
}
