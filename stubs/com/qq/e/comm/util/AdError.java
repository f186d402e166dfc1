package com.qq.e.comm.util;

/**
 * Stand-in for GDT's ad error (an ad SDK, not served).
 */
public class AdError {
}
