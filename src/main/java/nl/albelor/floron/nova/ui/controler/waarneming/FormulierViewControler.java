/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package nl.albelor.floron.nova.ui.controler.waarneming;

class FormulierViewControler {

}
