/*
 * Spell origins; isLearned is true for TOME, SIGN, ADMIN and OTHER, false for the rest.
 */
package io.lumine.mythicrpg.skills;

public enum SpellSource {
	
	NATIVE(false),
	ARCHETYPE(false),
	TALENT(false),
	TOME(true),
	SIGN(true),
	ADMIN(true),
	OTHER(true),
	;
	
	private boolean learned;
	
	SpellSource(boolean learned) {
		this.learned = learned;
	}
	
	public boolean isLearned() {
		return this.learned;
	}
	
}
