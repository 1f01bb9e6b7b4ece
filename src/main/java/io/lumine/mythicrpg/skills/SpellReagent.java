/*
 * Base for a spell cost that a profile must have and that gets consumed, with an empty refund
 * unless overridden. The metadata overloads forward to the profile-only methods unless a subclass
 * overrides them. getReagent turns a reagent line into a health reagent, a resource reagent found
 * in the reagent manager, or an InvalidReagent when the name or amount can't be resolved.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.reagents.InvalidReagent;
import io.lumine.mythicrpg.skills.reagents.ResourceReagent;
import io.lumine.mythicrpg.skills.reagents.SkillResource;
import io.lumine.mythicrpg.skills.reagents.hardcoded.HealthReagent;

import java.util.Optional;

public abstract class SpellReagent {
	
	/**
	 * Stays "0" for a null line or a single token; "HEALTH 5" gives "5".
	 */
	protected String conditionVar = "0"; 

	public SpellReagent(String line) {
		// Syntax: reagent conditionVar; conditionVar is the second space-separated token.
		if (line != null) {
			String[] split = line.split(" ");
			if (split.length < 2) {
				return;
			}
			this.conditionVar = split[1];
		}
	}
	
	public abstract String getInternalName();
	
	public abstract PlaceholderDouble getAmount();
	
	public abstract boolean has(Profile player);
	
	public abstract void consume(Profile player);
	
	public void refund(Profile player) {
		// Empty by default
	}
	
	public boolean has(Profile player, SkillMetadata meta) {
		return this.has(player);
	}
	
	public void consume(Profile player, SkillMetadata meta) {
		this.consume(player);
	}
	
	public void refund(Profile player, SkillMetadata meta) {
		this.refund(player);
	}
	
	public static SpellReagent getReagent(String reagent) {
		reagent = MythicLineConfigImpl.unparseBlock(reagent);
	
		// Removes spaces before the first } so the braced block stays one token. For example,
		// "mana{amount = 5}" splits into "mana{amount = 5" and "}", then joins as
		// "mana{amount=5}".
		if (reagent.contains("}")) {
			String sp1 = reagent.substring(0, reagent.indexOf("}"));
			String sp2 = reagent.substring(reagent.indexOf("}"));
			String ns = sp1.replace(" ", "") + sp2;
			reagent = ns;
			
		}
		
		String[] s = reagent.split(" ");
		String name = null;

        MythicLineConfigImpl mlc = new MythicLineConfigImpl(s[0]);
        

        // The reagent name is the text before any {, so "mana{amount=5}" gives "mana".
        if (s[0].contains("{"))
        	name = s[0].substring(0, s[0].indexOf("{"));
        else
        	name = s[0];
		
		switch (name.toUpperCase()) {
	        case "HEALTH":
	        case "HP":
	            return new HealthReagent(reagent, mlc);  
	
		    default:
		    	Optional<SkillResource> maybeResource = MythicRPG.inst().getSkillManager().getReagentManager().getReagent(name);
		    	
		    	if (maybeResource.isPresent()) {
		    		// The amount comes from amount= or a= inside the braces, else from the second
		    		// token, so "mana 10" gives "10". A resource with neither becomes an
		    		// InvalidReagent.
		    		String amountStr = mlc.getString(new String[] {"amount","a"}, s.length>=2 ? s[1] : null);
		    		if (amountStr == null) {
		    			return new InvalidReagent(reagent);
		    		}
	    			PlaceholderDouble amount = PlaceholderDouble.of(amountStr);
		    		return new ResourceReagent(name, maybeResource.get(), amount);
		    	}

		    	return new InvalidReagent(reagent);
		    
		}

	}

}
