/*
 * Empty common supertype extended by several DTOs, such as DTOCoupon and DTOResultSearch.
 */
package hu.dravalor.tippmix.network.DTO;

public class DTOBase {

}
