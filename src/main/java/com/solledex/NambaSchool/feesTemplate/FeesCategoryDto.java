/*
 * Request and response shape for a fee category. On create, categoryId and feesInformationId are
 * read to look up the related rows. Responses fill only id, feesHeaders and amount.
 */
package com.solledex.NambaSchool.feesTemplate;

import com.solledex.NambaSchool.feesCategory.Category;
import com.solledex.NambaSchool.feesInformation.FeesInformation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class FeesCategoryDto {

    private Long id;
    private Long categoryId;
    private Category feesHeaders;
    private Double amount;
    private Long feesInformationId;

    private FeesInformation feesInformation;
}
