/*
 * JPA entity for one row of the sports_master table. It holds a required, unique sport name,
 * optional team sizes and a team-sport flag, and an optional many-to-one link to a Country.
 * Lifecycle callbacks set the timestamps just before insert and update, so callers never assign
 * them.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.MasterClass.Country;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "sports_master")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class Sport {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "sport_name", nullable = false, unique = true)
    private String sportName;

    @Column(name = "players_per_team")
    private Integer playersPerTeam;

    @Column(name = "main_layers")
    private Integer mainPlayers;

    @Column(name = "substitute_players")
    private Integer substitutePlayers;

    @Column(name = "is_team_sport")
    private Boolean teamSport;

    @ManyToOne
    @JoinColumn(name = "country_id")
    private Country country; // NULL for generic sports

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    /**
     * Both timestamps come from separate now() calls, so they can differ by a tiny amount on the
     * first save.
     */
    @PrePersist
    public void prePersist() {
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Only updatedAt is refreshed here, so createdAt keeps its insert-time value across every
     * later update.
     */
    @PreUpdate
    public void preUpdate() {
        this.updatedAt = LocalDateTime.now();
    }
}
