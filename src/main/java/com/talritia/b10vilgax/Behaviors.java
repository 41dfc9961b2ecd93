/*
 * Numeric codes for monster and unit actions, bullet behaviors and behavior-script commands.
 * Fields in an interface are implicitly public, static and final, so an implementing class reads
 * them by bare name. Codes below 1024 name single actions, grouped into spans set by START/END or
 * LAST markers, and codes from 1024 up are script markers and commands.
 */
package com.talritia.b10vilgax;

public interface Behaviors {
	
	//START monster and unit system constants
	static int ACTION_NONE					= 0;

	static int ACTION_IDLE					= 1;
	
	/**
	 * ACTION_MOVE and ACTION_MOVE_CLOSE_TOWARDS_PLAYER are both 3, so the move span begins at its
	 * first member, and ACTION_MOVE_LAST is 7, the same value as ACTION_MOVE_AT_RANDOM.
	 */
	static int ACTION_MOVE					= 3;
	static int ACTION_MOVE_CLOSE_TOWARDS_PLAYER	= 3;
	static int ACTION_MOVE_RANGED_TOWARDS_PLAYER=4;
	static int ACTION_MOVE_FAR_TOWARDS_PLAYER= 5;
	static int ACTION_MOVE_OVER_PLAYER		= 6;
	static int ACTION_MOVE_LAST 			= 7;

	static int ACTION_MOVE_AT_RANDOM		= 7;
	static int ACTION_MOVE_LIKE_PINBALL		= 8;
	static int ACTION_MOVE_AWAY				= 9;
	static int ACTION_MOVE_WAIT				= 10;
	static int ACTION_MOVE_WAIT_ROLL		= 11;

	/**
	 * The attack span runs from 12 to ACTION_ATK_END at 35. Directional melee covers 12 through
	 * 19, so jumping (18) and forward punch (19) fall inside it.
	 */
	static int ACTION_ATK_START				= 12;
	static int ACTION_ATK_MELEE				= 12;
	static int ACTION_ATK_MELEE_DIRECTIONAL_START=12;
	static int ACTION_ATK_MELEE_2			= 13;
	static int ACTION_ATK_MELEE_3			= 14;
	static int ACTION_ATK_MELEE_4			= 15;
	static int ACTION_ATK_MELEE_DIRECTIONAL_END=19;
	/**
	 * Radial melee spans 20 to 25 and radial instant spans 20 to 26, and both begin at
	 * ACTION_ATK_EXPLODING.
	 */
	static int ACTION_ATK_MELEE_RADIAL_START=20;
	static int ACTION_ATK_MELEE_RADIAL_END	= 25;
	static int ACTION_ATK_RADIAL_INSTANT_START=20;
	static int ACTION_ATK_RADIAL_INSTANT_END=26;
	static int ACTION_ATK_JUMPING			= 18;
	static int ACTION_ATK_FORWARD_PUNCH		= 19;
	static int ACTION_ATK_EXPLODING			= 20;
	static int ACTION_ATK_WHIRLWIND			= 21;
	static int ACTION_ATK_VOLCANO_BLAST		= 23;
	static int ACTION_ATK_SPIN				= 22;

	static int ACTION_ATK_RAM_OR_ROLL		= 24;


	static int ACTION_BULLET_MOVE			= 26;
	static int ACTION_ATK_RANGED_CARDINAL	= 29;
	static int ACTION_ATK_RANGED_CARDINAL_2 = 30;	
	static int ACTION_ATK_MATERIALIZE		= 27;
	static int ACTION_ATK_RAM_DIAGONAL		= 25;
	static int ACTION_ATK_RANGED_FLY		= 28;

	static int ACTION_ATK_ROCK_UP			= 35;
	static int ACTION_ATK_THROW_FORWARD		= 31;
	static int ACTION_GRAB_AND_THROW 		= 32;
	static int ACTION_ATK_HEATBLAST_SPECIAL	= 33;	
	static int ACTION_ATK_JUMP_PUNCH		= 34;
	static int ACTION_ATK_END				= 35;

	static int ACTION_HITTED				= 52;

	static int ACTION_KNOCK_BACK			= 53;
	static int ACTION_STUNNED				= 47;

	static int ACTION_RUN_PREPARATION		= 49;

	static int ACTION_STUCKED_SWORD			= 48;

	static int ACTION_DEAD_TITILING			= 65;
	static int ACTION_DEAD					= 55;
	static int ACTION_DYING					= 56;
	static int ACTION_CEILING_JUMP_TO		= 57;
	static int ACTION_CEILING_FALL_FROM		= 58;
	static int ACTION_JUMP					= 59;
	static int ACTION_JUMP_RANGED_TOWARDS_PLAYER=67;
	
	
	static int ACTION_FADE					= 54;
	/**
	 * The invulnerable span from 53 to 67 takes in knock back, fade, dying and the portal codes.
	 */
	static int ACTION_INVULNERABLE_START	= 53;
	static int ACTION_PARTICLES_EXPLOTION	= 63;
	static int ACTION_PARTICLES_STATIC		= 62;
	static int ACTION_PORTAL_APPEARING		= 61;
	static int ACTION_PORTAL_END			= 64;
	static int ACTION_PORTAL_START			= 61;
	static int ACTION_STAND_UP				= 66;
	static int ACTION_INVULNERABLE_END		= 67;
	static int ACTION_THROW 				= 69;
	static int ACTION_DROP_METEOR 			= 70;
	static int ACTION_GRAB 	 				= 68;		
	
	static int ACTION_PLAYER_CHAINED_MELEE_START		= 12;
	static int ACTION_PLAYER_CHAINED_MELEE_END		= 15;
	
	static int ACTION_SUMMON_UNIT			= 43;
	static int ACTION_SURROUND_PLAYER		= 44;
	static int ACTION_GOTO					= 45;
	
	static int ACTION_TRANSFORM				= 46;	
	static int ACTION_VILGAX_DISSAPEAR		= 64;
	static int ACTION_WANDERING_VERTICAL	= 40;
	static int ACTION_WANDERING_AROUND_PLAYER	= 41;
	static int ACTION_WANDERING_HORIZONTAL	= 42;

	static int ACTION_SPIT_EXPLOTION	= 72;

	//BULLET
	static int BULLET_BEHAVIOR_NORMAL		= 0;
	/**
	 * Bullet behaviors are numbered on their own from 0.
	 */
	static int BULLET_BEHAVIOR_JUMP_AND_FALL= 1;


	/**
	 * Each FIRST/LAST pair bounds a span. 1026 to 1126 holds 101 values, jump-to 1127 to 1227
	 * holds 101, dialog 1228 to 2252 holds 1025, and dice 2253 to 2262 holds 10.
	 */
	static int BEHAVIOR_SYSTEM_CONSTANT_FIRST = 1024;
	static int ACTION_MARKER_MAINLOOP		= 1024;
	static int ACTION_MARKER_ON_DIE			= 1025;
	static int ACTION_INTERRUPT_ON_HIT_JUMP_TO = 1026;
	static int ACTION_INTERRUPT_ON_HIT_JUMP_TO_LAST = 1126;
	static int ACTION_CMD_JUMP_TO			= 1127;
	
	static int ACTION_CMD_DISPLAY_DIALOG	= 1228;
	static int ACTION_CMD_DISPLAY_DIALOG_LAST	= 2252;
	
	static int ACTION_CMD_JUMP_TO_LAST		= 1227;

	static int ACTION_CMD_DICE	= 2253;
	static int ACTION_CMD_DICE_LAST	= 2262;	

	static int BEHAVIOR_SYSTEM_CONSTANT_LAST	= 2462;
	//END monster and unit system constants

	
 
}
