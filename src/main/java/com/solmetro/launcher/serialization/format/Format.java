package com.solmetro.launcher.serialization.format;

public enum Format {
    JSON
}
