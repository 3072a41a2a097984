/*
 * JPA entity with only a generated identity key and no other mapped columns.
 */
package cz.torvibex.reporting.cascade.common.dto;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class WanSiteDto {
    /**
     * Assigned by the database's identity column when the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
}
