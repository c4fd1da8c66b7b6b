/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvenor.imperius.adapter;

public class test {}
