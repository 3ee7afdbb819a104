/*
 * Hands each key release, with its owning search panel, to SearchPanel's static onKeyReleased;
 * presses and typed keys stay ignored.
 */
package com.valtarex.app.listeners;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseAdapter extends KeyAdapter
{
    final SearchPanel owner;

    KeyReleaseAdapter(SearchPanel ownerPanel)
    {
        this.owner = ownerPanel;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent)
    {
        SearchPanel.onKeyReleased(this.owner, keyEvent);
    }
}
