package com.belvato.homecareservices.esignature;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest; hand edits here are overwritten on the next build.
         */
        public static final String C2D_MESSAGE="com.belvato.homecareservices.esignature.permission.C2D_MESSAGE";
    }
}
