/*
 * An empty public class in the root package, with no fields, methods or behavior.
 */
package io.lumine.mythicrpg;

public class Joshinn {
}
