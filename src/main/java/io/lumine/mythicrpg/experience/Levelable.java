/*
 * Declares the starting and maximum level an implementing type reports.
 */
package io.lumine.mythicrpg.experience;

public interface Levelable {

    public int getStartingLevel();

    public int getMaxLevel();
}
