package hu.dravalor.tippmix.network.DTO;

/**
 * The current odds of one outcome, as the server answers an odds update. It has the same fields as
 * the request's {@link DTOOddsUpdateFilterEvent}, with the server's current fixedOdds.
 */
public class DTOOddsUpdateEvent extends DTOOddsUpdateFilterEvent {

}
