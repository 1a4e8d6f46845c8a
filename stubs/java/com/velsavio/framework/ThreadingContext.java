/*
 * Stand-in for the game engine's threading contexts (not rebuilt).
 */
package com.velsavio.framework;

public enum ThreadingContext
{
    GlThread
}
