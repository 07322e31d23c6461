package com.jaltanex.celeb;

public final class BuildConfig {
}
