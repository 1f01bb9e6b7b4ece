/*
 * A cancel flag for a skill parent: once setCancelled runs it stays true, and nothing here clears
 * it.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythic.api.skills.IParentSkill;

public class SpellEvent implements IParentSkill {
	
	private boolean cancelled;
	
	public void setCancelled() {
		cancelled = true;
	}
	
	public boolean getCancelled() {
		return cancelled;
	}

}
