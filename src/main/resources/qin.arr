<armures>
<armure 36="Tunique" 9="Padded tunic" 7D="20" 7C="Light cloth armour." 80="1" 85="1"/>
<armure 36="Cuirasse" 9="Leather cuirass" 7D="60" 7C="Needs Armour 2." 80="3" 85="2"/>
</armures>
