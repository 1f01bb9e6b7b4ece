/*
 * Maps each curve type name to the class that implements it, and builds curves by reflection. get
 * compares the configured name with the constant names ignoring case, so "formula" selects
 * FORMULA. When nothing matches, it falls back to an InvalidCurve.
 */
package io.lumine.mythicrpg.experience;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.experience.curves.ExperienceFormula;
import io.lumine.mythicrpg.experience.curves.ExperienceStatic;
import io.lumine.mythicrpg.experience.curves.InvalidCurve;

import java.io.File;

public enum ExperienceCurveType {

    FORMULA(ExperienceFormula.class),
    STATIC(ExperienceStatic.class),
    ;

    private Class<? extends ExperienceCurve> clazz;

    private ExperienceCurveType(Class<? extends ExperienceCurve> clazz) {
        this.clazz = clazz;
    }

    public ExperienceCurve newInstance(ExperienceManager manager, Pack pack, File file, String type) {
        ExperienceCurve curve = null;
        try {
            // Each mapped class needs a public constructor taking exactly a manager, pack, file
            // and String, and get passes the node key as that String.
            curve = clazz.getConstructor(ExperienceManager.class, Pack.class, File.class, String.class).newInstance(manager, pack, file, type);
        } catch (Exception | Error ex) {
            // Any exception or error is printed and null is returned, so get can return null even
            // for a known type.
            ex.printStackTrace();
        }
        return curve;
    }

    public boolean isType(ExperienceCurve symbol) {
        return clazz.isInstance(symbol);
    }

    public static final ExperienceCurve get(ExperienceManager manager, Pack pack, File file, String type, String key) {
        for (ExperienceCurveType curve : values()) {
            if (type.equalsIgnoreCase(curve.toString())) {
                return curve.newInstance(manager, pack, file, key);
            }
        }
        return new InvalidCurve(MythicRPG.inst().getExperienceManager(), pack, file, key);
    }
}
