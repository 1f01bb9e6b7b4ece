/*
 * Lists three profile loading strategies: NONE, LOAD_LAST and FORCE_SELECTION.
 */
package io.lumine.mythicrpg.config;

public enum ProfileLoadingStrategy {
    NONE, LOAD_LAST, FORCE_SELECTION;
}
