package com.peltavan.loan.base.lib;

import androidx.core.content.FileProvider;

/**
 * FileProvider
 */
public class BaseFileProvider extends FileProvider
{
}
