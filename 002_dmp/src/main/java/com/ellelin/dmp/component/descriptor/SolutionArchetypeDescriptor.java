package com.ellelin.dmp.component.descriptor;

public class SolutionArchetypeDescriptor extends ArchetypeDescriptor {
	public static final String KIND = "solution";

	public SolutionArchetypeDescriptor() {
		this(null);
	}

	public SolutionArchetypeDescriptor(String type) {
		super(KIND, type);
	}
}
