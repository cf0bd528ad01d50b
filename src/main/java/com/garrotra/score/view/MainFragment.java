/*
 * Declares an empty class with no fields or methods.
 */
package com.garrotra.score.view;

public class MainFragment {
}
