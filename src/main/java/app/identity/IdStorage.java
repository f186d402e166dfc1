/*
 * Declares no methods. IdStore and FileIdStore implement it as a marker.
 */
package app.identity;

public interface IdStorage {

}
