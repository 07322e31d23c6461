/*
 * Subclass of FileProvider that adds nothing and serves files exactly as its parent does.
 */
package com.jaltanex.celeb.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
