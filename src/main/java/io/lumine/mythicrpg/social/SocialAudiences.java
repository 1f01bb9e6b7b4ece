/*
 * Adds "party" and "friends" (or "friend") audiences to Mythic skills by answering audience load
 * events by name. Each audience picks an anchor player through resolveAnchor and asks the
 * MythicRPG API for related player ids. toOnlinePlayers then turns the anchor plus those ids into
 * the players currently online, with the anchor first. Without an API the audience is just the
 * anchor, and without an anchor player it is empty.
 */
package io.lumine.mythicrpg.social;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.events.MythicAudienceLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.api.MythicRPGAPI;
import io.lumine.mythicrpg.api.MythicRPGProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Registers the <em>party</em> and <em>friends</em> target audiences with Mythic skills.
 *
 * <p>The anchor player (the member around whom the audience is resolved) is chosen by the {@code of}
 * option ({@code caster}, {@code target}); by default it is the skill's <em>trigger</em> entity, then the
 * <em>target</em> entity, then the <em>caster</em>.</p>
 */
public class SocialAudiences extends ReloadableModule<MythicRPG> {

    public SocialAudiences(MythicRPG plugin) {
        super(plugin, false);
        // Calling load from the constructor subscribes to audience events as soon as the module is
        // built.
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // bindWith ties the subscription to this module, which is why unload has nothing of its
        // own to release.
        Events.subscribe(MythicAudienceLoadEvent.class).handler(event -> {
            // Names are compared in lower case, so "Party" and "PARTY" both match; other names get
            // no case and are left alone.
            switch (event.getAudienceName().toLowerCase()) {
                case "party" -> event.register(new PartyAudience(event.getConfig()));
                case "friends", "friend" -> event.register(new FriendsAudience(event.getConfig()));
            }
        }).bindWith(this);
    }

    @Override
    public void unload() {
    }

    // --- Shared resolution -------------------------------------------------------------------------------

    private static AbstractPlayer resolveAnchor(String mode, SkillMetadata data, AbstractEntity target) {
        // The mode arrives lower-cased from the audience constructors. Only "caster" and "target"
        // are exact choices; "trigger", the default, and any unknown value all take the fallback
        // chain.
        AbstractPlayer anchor = switch (mode) {
            // A missing or non-player caster yields null, which makes the audience empty.
            case "caster" -> asPlayer(data.getCaster() == null ? null : data.getCaster().getEntity());
            case "target" -> asPlayer(target);
            // Example: a mob casts at a player with no trigger entity. The trigger gives null,
            // then the target is a player, so that player becomes the anchor.
            default -> {
                // trigger → target → caster
                AbstractPlayer a = asPlayer(data.getTrigger());
                if (a == null) {
                    a = asPlayer(target);
                }
                if (a == null) {
                    a = asPlayer(data.getCaster() == null ? null : data.getCaster().getEntity());
                }
                yield a;
            }
        };
        return anchor;
    }

    private static AbstractPlayer asPlayer(AbstractEntity entity) {
        // Null entities and non-player entities both map to null, so callers need only one null
        // check.
        return entity != null && entity.isPlayer() ? entity.asPlayer() : null;
    }

    private static Collection<AbstractPlayer> toOnlinePlayers(AbstractPlayer anchor, Set<UUID> memberIds) {
        // Insertion order puts the anchor first, and a duplicate anchor id in the members is
        // dropped. Example: anchor A with members B, A, C gives the ids A, B, C.
        LinkedHashSet<UUID> ids = new LinkedHashSet<>();
        ids.add(anchor.getUniqueId());
        ids.addAll(memberIds);
        ArrayList<AbstractPlayer> out = new ArrayList<>(ids.size());
        for (UUID id : ids) {
            // Ids whose lookup returns null are skipped, so players who are not online drop out,
            // including the anchor itself if it isn't found.
            AbstractPlayer player = MythicProvider.get().getBootstrap().getPlayer(id);
            if (player != null) {
                out.add(player);
            }
        }
        return out;
    }

    // --- party{of=...} ----------------------------------------------------------------------------------

    public static class PartyAudience extends SkillAudience {

        private final String of;

        public PartyAudience(MythicLineConfig mlc) {
            super(mlc);
            // Accepts "of" or "anchor", defaulting to "trigger"; lower-casing here makes the
            // choice case-insensitive in resolveAnchor.
            this.of = mlc.getString(new String[]{"of", "anchor"}, "trigger").toLowerCase();
        }

        @Override
        public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {
            AbstractPlayer anchor = resolveAnchor(this.of, data, target);
            if (anchor == null) {
                return Collections.emptyList();
            }
            MythicRPGAPI api = MythicRPGProvider.get();
            if (api == null) {
                // With no API available, the party is reduced to the anchor alone.
                return Collections.singletonList(anchor);
            }
            // The API's ids are copied into an ordered set before merging with the anchor.
            return toOnlinePlayers(anchor, new LinkedHashSet<>(api.getOnlinePartyMemberIds(anchor.getUniqueId())));
        }
    }

    // --- friends{of=...} --------------------------------------------------------------------------------

    public static class FriendsAudience extends SkillAudience {

        private final String of;

        public FriendsAudience(MythicLineConfig mlc) {
            super(mlc);
            // Same option keys and default as the party audience.
            this.of = mlc.getString(new String[]{"of", "anchor"}, "trigger").toLowerCase();
        }

        @Override
        public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {
            AbstractPlayer anchor = resolveAnchor(this.of, data, target);
            if (anchor == null) {
                return Collections.emptyList();
            }
            MythicRPGAPI api = MythicRPGProvider.get();
            if (api == null) {
                return Collections.singletonList(anchor);
            }
            // Friend ids are merged with the anchor the same way as party ids, and toOnlinePlayers
            // removes any friend not found online.
            return toOnlinePlayers(anchor, new LinkedHashSet<>(api.getFriends(anchor.getUniqueId())));
        }
    }
}
