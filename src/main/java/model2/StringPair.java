/*
 * Plain mutable pair of two public String fields.
 */
package model2;

public class StringPair {
    public String keyText;
    public String valueText;
}
