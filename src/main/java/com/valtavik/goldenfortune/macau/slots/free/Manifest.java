package com.valtavik.goldenfortune.macau.slots.free;

/**
 * Holds the custom permissions used by the application.
 */
public final class Manifest {

    /**
     * GCM expects this name to be the package name followed by .permission.C2D_MESSAGE, matching
     * the permission declared in the manifest.
     */
    @SuppressWarnings("hiding")
	public final static class permission {

        /**
         * Permission that restricts access to the C2D messages to the app
         * itself.
         */
        public static final String C2D_MESSAGE =
                "com.valtavik.goldenfortune.macau.slots.free.permission.C2D_MESSAGE";
    }
}
