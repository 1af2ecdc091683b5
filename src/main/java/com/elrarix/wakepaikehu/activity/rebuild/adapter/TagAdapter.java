package com.elrarix.wakepaikehu.activity.rebuild.adapter;

/**
 * Type of the tag-cloud adapter field kept by GussAdapter. Its rows bind their tags straight to
 * tv_tag_1..4, so nothing is ever built or called on it.
 */
public class TagAdapter {
}
