<monstres>
<monstre 36="Loup" 9="Wolf" 78="5" 2A="2" 38="Crocs" 39="" 50="6" 51="6" 52="6" 53="6" 6F="ORDONNE" 70="PLUSFAIBLE" 71="0" 72="0" 73="30" 74="10">
<TERRE 16="1">
<31 36="POIGNARD" 16="1"/>
</TERRE>
<3d>
<3e 36="COUPPRECIS"/>
</3d>
<79 36="CrocLoup" 16="50"/>
</monstre>
<monstre 36="Tigre" 9="Tiger" 1F="true" 78="20" 2A="3" 38="Griffes" 39="" 50="15" 51="10" 52="15" 53="10" 6F="CHAOTIQUE" 70="HEROS" 71="0" 72="40" 73="30" 74="50">
<TERRE 16="1">
<31 36="MASSEDARME" 16="2"/>
</TERRE>
<32>
<33 36="CORPSRENFORCE" 16="1"/>
</32>
<3d>
<3e 36="COUPBRUTAL"/>
<3e 36="ASSOMMER"/>
</3d>
<79 36="Jade" 16="30"/>
</monstre>
</monstres>
