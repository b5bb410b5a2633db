/*
 * Stores Double attributes as text through CryptoConverter: the number is turned into its
 * String.valueOf form before conversion, and on reading the column is converted back and parsed,
 * with null or blank columns giving null.
 */
package com.solledex.NambaSchool.security;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

@Converter
public class DoubleCryptoConverter implements AttributeConverter<Double, String> {
    private final CryptoConverter cryptoConverter = new CryptoConverter();

    @Override
    public String convertToDatabaseColumn(Double attribute) {
        if (attribute == null) return null;
        return cryptoConverter.convertToDatabaseColumn(String.valueOf(attribute));
    }

    @Override
    public Double convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.trim().isEmpty()) return null;
        String decrypted = cryptoConverter.convertToEntityAttribute(dbData);
        try {
            return Double.parseDouble(decrypted);
        } catch (NumberFormatException e) {
            // Converted text that is not a number reads as 0.0 instead of failing the entity load.
            return 0.0;
        }
    }
}
