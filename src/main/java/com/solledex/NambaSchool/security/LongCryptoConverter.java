/*
 * JPA converter that stores a Long as encrypted text: the number becomes its decimal string, which
 * CryptoConverter encrypts, and reading decrypts and parses it back.
 */
package com.solledex.NambaSchool.security;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

@Converter
public class LongCryptoConverter implements AttributeConverter<Long, String> {
    private final CryptoConverter cryptoConverter = new CryptoConverter();

    @Override
    public String convertToDatabaseColumn(Long attribute) {
        if (attribute == null) return null;
        return cryptoConverter.convertToDatabaseColumn(String.valueOf(attribute));
    }

    @Override
    public Long convertToEntityAttribute(String dbData) {
        // Null or blank column values map to null without being decrypted.
        if (dbData == null || dbData.trim().isEmpty()) return null;
        String decrypted = cryptoConverter.convertToEntityAttribute(dbData);
        try {
            return Long.parseLong(decrypted);
        } catch (NumberFormatException e) {
            // Decrypted text that is not a valid long, such as "12a", becomes null instead of
            // failing the entity load.
            return null;
        }
    }
}
