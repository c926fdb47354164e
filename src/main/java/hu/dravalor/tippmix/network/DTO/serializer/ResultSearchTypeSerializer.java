package hu.dravalor.tippmix.network.DTO.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import hu.dravalor.tippmix.network.DTO.DTOResultSearch;

import java.io.IOException;

/**
 * Writes a {@link DTOResultSearch.ResultSearchType} as its lowercase value ("date" or "event")
 * instead of the constant's name.
 */
public class ResultSearchTypeSerializer extends JsonSerializer<DTOResultSearch.ResultSearchType> {

    @Override
    public void serialize(DTOResultSearch.ResultSearchType value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
        gen.writeString(value.getVal());
    }
}
