package com.ralvavan.playerscreen;

public class AFPlayerState
{

    /**
     * List of modes the player screen can be view.
     */
    public static enum PlayerScreenMode
    {
        Pages(10),
        GuidedNavigation(11),
        FreeNavigation(12);

        /**
         * The numeric value is stored on each mode but nothing in this class reads it back.
         */
        private int _value;

        private PlayerScreenMode(int value)
        {
            this._value = value;
        }
    }
}
