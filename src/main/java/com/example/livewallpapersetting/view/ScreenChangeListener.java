package com.example.livewallpapersetting.view;

/**
 * Receives the clamped target page from snapToScreen, even when no scroll was needed.
 */
public abstract interface ScreenChangeListener
{
  public abstract void onScreenChanged(int screenIndex);
}
