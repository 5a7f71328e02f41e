<?xml version="1.0" encoding="UTF-8"?>
<!-- A sample OPAL network for the stand-in engine in stubs/: it must be XML. -->
<opal name="sample">
  <agent name="Interaction" class="InteractionAgent"/>
</opal>
