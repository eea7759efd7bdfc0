package com.milador.util.gui;

/**
 * The place of a component in a <code>FixLayout</code>: its position and, optionally,
 * its size. A width or height of -1 means the component's own size.
 */
public class FixConstraints
{
    public int x;
    public int y;
    protected int width = -1;
    protected int height = -1;

    public FixConstraints(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public FixConstraints(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
