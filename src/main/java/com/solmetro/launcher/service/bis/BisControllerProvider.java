package com.solmetro.launcher.service.bis;

public final class BisControllerProvider {

    private static final BisStatusController CONTROLLER = new BisStatusController();

    private BisControllerProvider() {
    }

    public static BisStatusController get() {
        return CONTROLLER;
    }
}
