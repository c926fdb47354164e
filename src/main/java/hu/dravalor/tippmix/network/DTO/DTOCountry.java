package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for a single country instance.
 */
public class DTOCountry extends DTOBaseIdName {

}
