/*
 * Stand-in for the game engine's graphics manager (not rebuilt): it keeps the renderer type.
 */
package com.velsavio.windowmanager;

public class GraphicsManager
{
    public enum RendererType { NativeWindow }

    public static RendererType rendererType;

    public static void setRendererType(RendererType type)
    {
        rendererType = type;
    }
}
