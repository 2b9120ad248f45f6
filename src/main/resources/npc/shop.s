# The shop keeper: every kind of goods (category 5) of grade 0 to 9.
:main
int 5
int 0
int 9
call openShop
end
