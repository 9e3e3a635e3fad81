/*
 * Four lookup tables are filled once by the static initializer when the class loads: subject id to
 * drawable resource, subject id to display name, and two gradient color tables. The first two are
 * keyed by SubjectId values 72 to 90, and DEFAULT_ID 0 appears only in the image table. The
 * gradient tables use keys 0 to 7 instead, so a subject id such as 72 finds no gradient. A HashMap
 * lookup with an unlisted key returns null, so callers need their own fallback.
 */
package com.quavodor.modules.content.constants;

import com.quavodor.R;

import java.util.HashMap;
import java.util.Map;

public class SubjectDesignConstants {

    /**
     * Holds 20 entries: one for each of the 19 SubjectId subjects, plus DEFAULT_ID 0, which is
     * available as a fallback key. Values are int resource ids from R stored as boxed Integer, so
     * unboxing the result of a missing lookup throws NullPointerException.
     */
    public static final Map<Integer, Integer> SUBJECT_ID_IMAGE_MAP = new HashMap<>();
    /**
     * Holds 19 entries, one per subject; unlike the image map it has no DEFAULT_ID entry, so
     * get(0) returns null.
     */
    public static final Map<Integer, String> SUBJECT_ID_NAME_MAP = new HashMap<>();
    /**
     * Hex color strings in "#RRGGBB" form. SUBJECT_ID_GRADIENT_1 and SUBJECT_ID_GRADIENT_2 share
     * the same eight keys, so each key has a color in both; for example, key 1 gives "#FF79AC" and
     * "#FEBED6".
     */
    public static final Map<Integer, String> SUBJECT_ID_GRADIENT_1 = new HashMap<>();
    public static final Map<Integer, String> SUBJECT_ID_GRADIENT_2 = new HashMap<>();

    static {
        //subjectIdImageMap
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.SURGERY, R.drawable.ic_subject_icon_surgery);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.RADIOLOGY, R.drawable.ic_subject_icon_radiology);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.PSYCHIATRY, R.drawable.ic_subject_icon_psychiatary);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.PSM, R.drawable.ic_subject_icon_psm);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.PHYSIOLOGY, R.drawable.ic_subject_icon_physiology);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.PHARMACOLOGY, R.drawable.ic_subject_icon_pharmacology);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.PEDIATRICS, R.drawable.ic_subject_icon_peditrics);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.PATHOLOGY, R.drawable.ic_subject_icon_pathalogy);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.ORTHOPEDICS, R.drawable.ic_subject_icon_orthopedics);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.OPHTHALMOLOGY, R.drawable.ic_subject_icon_ophthalmology);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.OBGYN, R.drawable.ic_subject_icon_obgyn);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.MICROBIOLOGY, R.drawable.ic_subject_icon_microbiology);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.MEDICINE, R.drawable.ic_subject_icon_medicine);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.ENT, R.drawable.ic_subject_icon_ent);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.FMT, R.drawable.ic_subject_icon_emt);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.DERMATOLOGY, R.drawable.ic_subject_icon_dermotology);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.BIOCHEMISTRY, R.drawable.ic_subject_icon_biochemistry);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.ANESTHESIA, R.drawable.ic_subject_icon_anesthesia);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.ANATOMY, R.drawable.ic_subject_icon_anatomy);
        SUBJECT_ID_IMAGE_MAP.put(SubjectId.DEFAULT_ID, R.drawable.ic_subject_icon_default);

        //subjectIdNameMap
        SUBJECT_ID_NAME_MAP.put(SubjectId.MEDICINE, "Medicine");
        SUBJECT_ID_NAME_MAP.put(SubjectId.OBGYN, "Obgyn");
        SUBJECT_ID_NAME_MAP.put(SubjectId.SURGERY, "Surgery");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ANESTHESIA, "Anesthesia");
        SUBJECT_ID_NAME_MAP.put(SubjectId.DERMATOLOGY, "Dermatology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PSM, "PSM");
        SUBJECT_ID_NAME_MAP.put(SubjectId.OPHTHALMOLOGY, "Ophthalmology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PHARMACOLOGY, "Pharmacology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.BIOCHEMISTRY, "Biochemistry");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PHYSIOLOGY, "Physiology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ANATOMY, "Anatomy");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PATHOLOGY, "Pathology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PEDIATRICS, "Pediatrics");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ENT, "ENT");
        SUBJECT_ID_NAME_MAP.put(SubjectId.MICROBIOLOGY, "Microbiology");
        SUBJECT_ID_NAME_MAP.put(SubjectId.FMT, "FMT");
        SUBJECT_ID_NAME_MAP.put(SubjectId.PSYCHIATRY, "Psychiatry");
        SUBJECT_ID_NAME_MAP.put(SubjectId.ORTHOPEDICS, "Orthopedics");
        SUBJECT_ID_NAME_MAP.put(SubjectId.RADIOLOGY, "Radiology");


        // Keys 1 to 7 are plain numbers, not SubjectId constants, and none of them equals a
        // subject id.
        SUBJECT_ID_GRADIENT_1.put(SubjectId.DEFAULT_ID, "#0DA8E1");
        SUBJECT_ID_GRADIENT_1.put(1, "#FF79AC");
        SUBJECT_ID_GRADIENT_1.put(2, "#0BE070");
        SUBJECT_ID_GRADIENT_1.put(3, "#FFB47A");
        SUBJECT_ID_GRADIENT_1.put(4, "#F8C40C");
        SUBJECT_ID_GRADIENT_1.put(5, "#926CF5");
        SUBJECT_ID_GRADIENT_1.put(6, "#FD570D");
        SUBJECT_ID_GRADIENT_1.put(7, "#20B691");

        SUBJECT_ID_GRADIENT_2.put(SubjectId.DEFAULT_ID, "#8AD3EF");
        SUBJECT_ID_GRADIENT_2.put(1, "#FEBED6");
        SUBJECT_ID_GRADIENT_2.put(2, "#8CF0BA");
        SUBJECT_ID_GRADIENT_2.put(3, "#FFD1AD");
        SUBJECT_ID_GRADIENT_2.put(4, "#FCE48E");
        SUBJECT_ID_GRADIENT_2.put(5, "#CBB8FB");
        SUBJECT_ID_GRADIENT_2.put(6, "#FEAE8B");
        SUBJECT_ID_GRADIENT_2.put(7, "#73D1B9");

    }

    /**
     * Subject ids run contiguously from 72 for MEDICINE to 90 for RADIOLOGY, 19 in all, and
     * DEFAULT_ID 0 lies outside that range. As interface fields they are compile-time constants,
     * so they can serve as switch case labels.
     */
    public interface SubjectId{

        int MEDICINE = 72;
        int OBGYN = 73;
        int SURGERY = 74;
        int ANESTHESIA = 75;
        int DERMATOLOGY = 76;
        int PSM = 77;
        int OPHTHALMOLOGY = 78;
        int PHARMACOLOGY = 79;
        int BIOCHEMISTRY = 80;
        int PHYSIOLOGY = 81;
        int ANATOMY = 82;
        int PATHOLOGY = 83;
        int PEDIATRICS = 84;
        int ENT = 85;
        int MICROBIOLOGY = 86;
        int FMT = 87;
        int PSYCHIATRY = 88;
        int ORTHOPEDICS = 89;
        int RADIOLOGY = 90;
        int DEFAULT_ID = 0;

    }
}
