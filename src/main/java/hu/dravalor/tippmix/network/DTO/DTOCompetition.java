package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for a single competition instance.
 */
public class DTOCompetition extends DTOBaseIdName {

}
