/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package io.lumine.mythicrpg.sql;

public class CarsonJF { }
