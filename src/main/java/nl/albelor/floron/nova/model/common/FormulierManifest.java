/*
 * Holds summary data for one form: text values such as type, area, km square, protocol, dates and
 * visit days or hours, integer counts of observations, species and photos, and a list of photo
 * entries. Counts start at 0 and can be set directly or raised step by step by the add methods, so
 * a caller can tally while walking a form's contents. The string values stay null until they are
 * set.
 */
package nl.albelor.floron.nova.model.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Lijst met samenvattende info over de inhoud van een formulier
 */
public class FormulierManifest {

    /**
     * All of these are kept as plain Strings with no parsing or format checks, and each stays null
     * until its setter is called.
     */
    private String type, typenaam, gebied, kmhok, protocol, bezoekduur, aanmaakdatum, verzondendatum,
            verzondendatumtijd, bezoekdagen, bezoekuren;
    /**
     * Counters start at 0. A setter replaces any earlier tally, and later add calls continue from
     * the value that was set.
     */
    private int aantalWaarnemingen, aantalSoorten, aantalAbundant, aantalDetail, aantalAanvullend,
            aantalOnbekend, totaalAantalfotos, aantalFotobewijzen;
    /**
     * Starts as an empty ArrayList, so getPhotos returns a usable list until setPhotos replaces it
     * with whatever list, or null, it is given. getPhotos hands out the live list, so adding to
     * that list changes this manifest.
     */
    private List<String> photos = new ArrayList<>();

    public FormulierManifest() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypenaam() {
        return typenaam;
    }

    public void setTypenaam(String typenaam) {
        this.typenaam = typenaam;
    }

    public String getKmhok() {
        return kmhok;
    }

    public void setKmhok(String kmhok) {
        this.kmhok = kmhok;
    }

    public String getGebied() {
        return gebied;
    }

    public void setGebied(String gebied) {
        this.gebied = gebied;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getBezoekduur() {
        return bezoekduur;
    }

    public void setBezoekduur(String bezoekduur) {
        this.bezoekduur = bezoekduur;
    }

    public String getAanmaakdatum() {
        return aanmaakdatum;
    }

    public void setAanmaakdatum(String aanmaakdatum) {
        this.aanmaakdatum = aanmaakdatum;
    }

    public String getVerzondendatum() {
        return verzondendatum;
    }

    public void setVerzondendatum(String verzondendatum) {
        this.verzondendatum = verzondendatum;
    }

    public String getVerzondendatumtijd() {
        return verzondendatumtijd;
    }

    public void setVerzondendatumtijd(String verzondendatumtijd) {
        this.verzondendatumtijd = verzondendatumtijd;
    }

    public String getBezoekdagen() {
        return bezoekdagen;
    }

    public void setBezoekdagen(String bezoekdagen) {
        this.bezoekdagen = bezoekdagen;
    }

    public String getBezoekuren() {
        return bezoekuren;
    }

    public void setBezoekuren(String bezoekuren) {
        this.bezoekuren = bezoekuren;
    }

    public int getAantalWaarnemingen() {
        return aantalWaarnemingen;
    }

    public void setAantalWaarnemingen(int aantalWaarnemingen) {
        this.aantalWaarnemingen = aantalWaarnemingen;
    }

    public int getAantalSoorten() {
        return aantalSoorten;
    }

    public void setAantalSoorten(int aantalSoorten) {
        this.aantalSoorten = aantalSoorten;
    }

    public int getAantalAbundant() {
        return aantalAbundant;
    }

    public void setAantalAbundant(int aantalAbundant) {
        this.aantalAbundant = aantalAbundant;
    }

    public int getAantalDetail() {
        return aantalDetail;
    }

    public void setAantalDetail(int aantalDetail) {
        this.aantalDetail = aantalDetail;
    }

    public int getAantalAanvullend() {
        return aantalAanvullend;
    }

    public void setAantalAanvullend(int aantalAanvullend) {
        this.aantalAanvullend = aantalAanvullend;
    }

    public int getAantalOnbekend() {
        return aantalOnbekend;
    }

    public void setAantalOnbekend(int aantalOnbekend) {
        this.aantalOnbekend = aantalOnbekend;
    }

    public int getTotaalAantalfotos() {
        return totaalAantalfotos;
    }

    public void setTotaalAantalfotos(int totaalAantalfotos) {
        this.totaalAantalfotos = totaalAantalfotos;
    }

    public int getAantalFotobewijzen() {
        return aantalFotobewijzen;
    }

    public void setAantalFotobewijzen(int aantalFotobewijzen) {
        this.aantalFotobewijzen = aantalFotobewijzen;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    /**
     * Each of these add methods raises its counter by one with no overflow check, so past
     * Integer.MAX_VALUE the value wraps to a negative number.
     */
    public void addAantalWaarnemingen() {
        this.aantalWaarnemingen++;
    }

    public void addAantalSoorten() {
        this.aantalSoorten++;
    }

    public void addAantalAbundant() {
        this.aantalAbundant++;
    }


    public void addAantalDetail() {
        this.aantalDetail++;
    }

    public void addAantalOnbekend() {
        this.aantalOnbekend++;
    }

    public void addAantalFotobewijzen() {
        this.aantalFotobewijzen++;
    }

    /**
     * Adds a whole batch, e.g. calling it with 3 and then 2 gives 5. A negative aantal lowers the
     * total, since no check is made.
     */
    public void addTotaalAantalFotos(int aantal) {
        this.totaalAantalfotos += aantal;
    }
}
