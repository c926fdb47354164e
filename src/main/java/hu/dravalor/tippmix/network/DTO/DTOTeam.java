package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for a single participant of an event.
 */
public class DTOTeam extends DTOBaseIdName {

}
