package com.arlib.floatingsearchview.suggestions.model;

/**
 * Stand-in for the floating search view's suggestion type. The stand-in view offers no
 * suggestions, so nothing implements it.
 */
public interface SearchSuggestion {
}
