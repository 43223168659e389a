package com.renmelio.personal.fastread.doudou.module.personal.utils;

/**
 * Free-version flag of yd/appdoudouversion/is_free_version.
 */
public class VersionConfig {
}
