package io.lumine.mythicrpg.profiles.variables;

/**
 * Three constants naming storage backends, with no data or behaviour.
 */
public enum VariableStorage {
  SQLITE,
  MYSQL,
  MYTHICPROXY
}
