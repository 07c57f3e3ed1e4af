/*
 * Stand-in for the old AdMob SDK (com.google.ads, its obfuscated names as the older screens call
 * them), which can't be had here: only the members those screens use; it contacts no ad server.
 */
package com.google.ads;

/** An ad error. The stand-in never fails, so none is ever made. */
public class b {
}
