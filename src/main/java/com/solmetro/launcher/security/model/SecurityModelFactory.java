package com.solmetro.launcher.security.model;

import com.solmetro.launcher.service.bis.BisControllerProvider;

public final class SecurityModelFactory {

    private SecurityModelFactory() {
    }

    public static SecurityModel get() {
        return BisControllerProvider.get();
    }
}
