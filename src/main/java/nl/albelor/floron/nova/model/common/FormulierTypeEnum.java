/*
 * Catalogue of form types, each constant bundling a type code, groep, soortgroep, cluster,
 * periode, naam, ndffprotocol code, two screen names and a dropdown position. The static find
 * methods scan values() in declaration order and return the first match. When nothing matches,
 * they fall back to GEENLIJST or one of its fields, so no find method returns null.
 */
package nl.albelor.floron.nova.model.common;

public enum FormulierTypeEnum {

    /**
     * Type codes run from 0 to 120 in steps of 10 and are unique, so each ByType lookup has at
     * most one match. Every naam is distinct as well, but groep, cluster, soortgroep and short
     * screen names are shared between constants.
     */
    GEENLIJST(0, "geen", "X", "GEEN", "automatisch",
            "geen", "geen", "ONBEKEND", "ONBEKEND",
            0),
    DAGLIJST(10, "losse waarnemingen", "V", "DAGFORMULIER", "n.v.t.",
            "FLORON daglijst", "12.000", "DAGLIJST PLANTEN", "DAGLIJST",
            0),
    GEBIEDSLIJST(20, "losse waarnemingen", "V", "GEBIEDSFORMULIER", "n.v.t.",
            "FLORON gebiedslijst", "12.000", "GEBIEDSLIJST PLANTEN", "GEBIEDSLIJST",
            4),
    KILOMETERHOK(30, "kilometerhok", "V", "HOKFORMULIER", "n.v.t.",
            "FLORON kilometerhok", "12.001", "KILOMETERHOK PLANTEN", "KILOMETERHOK",
            5),
    NIEUWESTREPEN(40, "nieuwe strepen", "V", "HOKFORMULIER", "1 tot 12 uur",
            "FLORON Het Nieuwe Strepen", "12.204", "HET NIEUWE STREPEN PLANTEN", "HET NIEUWE STREPEN",
            6),
    STREEPLIJSTBLWG(50, "losse waarnemingen", "BL", "GEBIEDSFORMULIER", "n.v.t.",
            "BLWG streeplijst (korst)mossen", "02.000", "STREEPLIJST (KORST)MOSSEN", "STREEPLIJST (KORST)MOSSEN",
            3),

    STREEPLIJSTANEMOONWEEKDIEREN(60, "losse waarnemingen", "S", "GEBIEDSFORMULIER", "n.v.t.",
            "ANEMOON streeplijst weekdieren", "04.004", "STREEPLIJST WEEKDIEREN", "STREEPLIJST WEEKDIEREN",
            2),

    STREEPLIJSTNMV(70, "losse waarnemingen", "P", "GEBIEDSFORMULIER", "n.v.t.",
            "NMV streeplijst paddenstoelen", "11.000", "STREEPLIJST PADDENSTOELEN", "STREEPLIJST PADDENSTOELEN",
            7),

    KILOMETERHOKNMV(80, "kilometerhok", "P", "HOKFORMULIER", "1 tot 12 uur",
            "NMV kilometerhok paddenstoelen", "11.000", "KILOMETERHOK PADDENSTOELEN", "KILOMETERHOK PADDENSTOELEN",
            8),

    BOSPADDESTOELENNMV(90, "kilometerhok", "P", "HOKFORMULIER", "n.v.t.",
            "NMV Bospaddenstoelen", "11.204", "NMV BOSPADDENSTOELEN", "KILOMETERHOK PADDENSTOELEN",
            9),

    MOERASMEETNETNMV(100, "kilometerhok", "P", "HOKFORMULIER", "n.v.t.",
            "NMV Moerasmeetnet", "11.203", "NMV MOERASMEETNET", "KILOMETERHOK PADDENSTOELEN",
            10),

    ZEEREEPMEETNETNMV(110, "kilometerhok", "P", "HOKFORMULIER", "n.v.t.",
            "NMV Zeereepmeetnet", "11.202", "NMV ZEEREEPMEETNET", "KILOMETERHOK PADDENSTOELEN",
            11),

    STREEPLIJSTANEMOON(120, "losse waarnemingen", "CEFGHMW", "GEBIEDSFORMULIER", "n.v.t.",
            "ANEMOON streeplijst", "04.004", "STREEPLIJST ANEMOON", "STREEPLIJST ANEMOON",
            1);

    private final int type;
    private final String periode;
    private final String naam;
    private final String groep;
    private final String soortgroep;
    private final String cluster;
    private final String ndffprotocol;
    private final String schermnaam;
    private final String verkorteschermnaaam;
    /**
     * DAGLIJST and GEENLIJST both hold 0; the other constants hold 1 to 11.
     */
    private final int volgnummerinformulierdropdown;

    /**
     * Parameter order differs from field order. The arguments run type, groep, soortgroep,
     * cluster, periode, naam, ndffprotocol, schermnaam, verkorteschermnaaam, volgnummer. For
     * example, DAGLIJST gets groep "losse waarnemingen", soortgroep "V", cluster "DAGFORMULIER",
     * periode "n.v.t." and naam "FLORON daglijst". A new constant must follow this order, because
     * all arguments except the two ints are Strings, so a swap still compiles.
     */
    FormulierTypeEnum(int i, String grp, String soortgrp, String cl, String peri, String nm, String ndff,
                      String scherm, String verkortescherm, int volgnum) {
        type = i;
        groep = grp;
        soortgroep = soortgrp;
        cluster = cl;
        periode = peri;
        naam = nm;
        ndffprotocol = ndff;
        schermnaam = scherm;
        verkorteschermnaaam = verkortescherm;
        volgnummerinformulierdropdown = volgnum;
    }

    public int getType() {
        return type;
    }

    public String getPeriode() {
        return periode;
    }

    public String getNaam() {
        return naam;
    }

    public String getGroep() {
        return groep;
    }

    public String getSoortgroep() {
        return soortgroep;
    }

    public String getCluster() {
        return cluster;
    }

    public String getNdffprotocol() {
        return ndffprotocol;
    }

    public String getSchermnaam() {
        return schermnaam;
    }

    public String getVerkorteschermnaaam() {
        return verkorteschermnaaam;
    }

    private int getVolgnummerinformulierdropdown() {
        return volgnummerinformulierdropdown;
    }


        public static FormulierTypeEnum findFormulierTypeEnumAsString(String s)
        {
            // Null returns GEENLIJST before the loop, where s.equals would otherwise throw.
            if(s == null) return GEENLIJST;

            for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
                // Compares against the constant identifier, case-sensitively: "DAGLIJST" matches,
                // while "daglijst" or "FLORON daglijst" fall through to GEENLIJST.
                if(s.equals(fte.name()))
                {
                    return fte;
                }
            }
            return GEENLIJST;
        }

        // Zoekt het type waarvan de naam het begin van s vormt
        public static FormulierTypeEnum findFormulierTypeEnumByNaam(String s)
        {
            if(s == null) return GEENLIJST;

            // The first prefix match in declaration order wins, and the test is case-sensitive.
            // "ANEMOON streeplijst weekdieren" matches STREEPLIJSTANEMOONWEEKDIEREN because that
            // constant is declared before STREEPLIJSTANEMOON, whose naam "ANEMOON streeplijst" is
            // also a prefix; reordering the constants would change this result. Any s starting
            // with "geen" returns GEENLIJST on the first pass.
            for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
                if(s.startsWith(fte.getNaam()))
                {
                    return fte;
                }
            }
            return GEENLIJST;
        }

    public static FormulierTypeEnum findFormulierTypeEnumByType(int i)
    {
        // Linear scan. For example, 30 returns KILOMETERHOK, while 35 or -1 finds nothing and
        // yields GEENLIJST, which cannot be told apart from asking for 0.
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
                {
                 return fte;
            }
        }
        return GEENLIJST;
    }

    public static String findSchermnaamByType(int i)
    {
        // Unknown codes return GEENLIJST's screen name, e.g. 35 gives "ONBEKEND".
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                return fte.getSchermnaam();
            }
        }
        return GEENLIJST.getSchermnaam();
    }

    public static String findVerkorteSchermnaamByType(int i)
    {
        // Short screen names repeat across types: 80, 90, 100 and 110 all give "KILOMETERHOK
        // PADDENSTOELEN", so this value cannot be mapped back to a single type.
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                return fte.getVerkorteschermnaaam();
            }
        }
        return GEENLIJST.getVerkorteschermnaaam();
    }

    public static String findSchermnaamToLowercaseByNaam(String naam)
    {

        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            // This is an exact naam comparison ignoring case, not a prefix test, and a null naam
            // matches nothing. On a match the screen name is lowercased with the default locale,
            // e.g. "FLORON daglijst" gives "daglijst planten". Without a match, GEENLIJST's screen
            // name "ONBEKEND" is returned as stored.
            if(fte.getNaam().equalsIgnoreCase(naam))
            {
                return fte.getSchermnaam().toLowerCase();
            }
        }
        return GEENLIJST.getSchermnaam();
    }

    public static String findSoortgroepByType(int i)
    {
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                // soortgroep can hold several letters, as type 120 does, and callers receive the
                // whole string.
                return fte.getSoortgroep();
            }
        }
        return GEENLIJST.getSoortgroep();
    }

    public static int findTypeByNaam(String s)
    {
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            // Case-insensitive full-name match. For example, "floron kilometerhok" gives 30, while
            // null or an unknown name gives 0, the GEENLIJST code.
            if(fte.getNaam().equalsIgnoreCase(s))
            {
                return fte.getType();
            }
        }
        return GEENLIJST.getType();
    }

    public static String findNaamByType(int i)
    {
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                return fte.getNaam();
            }
        }
        return GEENLIJST.getNaam();
    }


    public static String findGroepByType(int i)
    {
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                return fte.getGroep();
            }
        }
        return GEENLIJST.getGroep();
    }

    /**
     * Returns the same value as findNaamByType for every input.
     */
    public static String findFormulierNaamByType(int i)
    {
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                return fte.getNaam();
            }
        }
        return GEENLIJST.getNaam();
    }


    public static String findClusterByType(int i)
    {
        // Cluster values are shared: 20, 50, 60, 70 and 120 all give "GEBIEDSFORMULIER".
        for(FormulierTypeEnum fte : FormulierTypeEnum.values()) {
            if(fte.getType() == i)
            {
                return fte.getCluster();
            }
        }
        return GEENLIJST.getCluster();
    }

}
