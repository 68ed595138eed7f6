package com.wellalor;

/**
 * Type of YoutubeActivity's mmHandler field, which nothing sets or calls.
 */
public class RefreshHandler {
}
