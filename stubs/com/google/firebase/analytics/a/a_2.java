package com.google.firebase.analytics.a;

/**
 * Stand-in for the analytics connector type that b_2 implements; b_2 uses none of its members.
 */
public interface a_2 {
}
