/*
 * Transfer form of one fee instalment; amount is read according to paymentMethod, and totalValue
 * holds the money it comes to.
 */
package com.solledex.NambaSchool.feesInformation;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SplitupDto {
    private Long id;
    private String dueName;
    private LocalDate dueDate;
    /**
     * "amount" or "percentage".
     */
    private String paymentMethod;
    private Double amount;
    private Double totalValue;
}
