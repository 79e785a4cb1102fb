/*
 * Callback that ThemeScrollLayout invokes with the clamped target screen index after each snap.
 */
package com.example.livewallpapersetting.view;

public interface ScreenChangeListener
{
  void onScreenChanged(int screenIndex);
}
