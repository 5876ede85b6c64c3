package com.dravizo.androidutils.view.uicomponents;

/**
 * Listener useful with ResizeListenableFrameLayout
 */
public interface ResizeListenableFrameLayoutListener
{
    /**
     * Called when the size of a ResizeListenableFrameLayout changes
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    public void sizeChanged ( int w, int h, int oldw, int oldh );
}
