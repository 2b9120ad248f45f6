:main
str a b
bool true
call pair
call two
if 1 wrong
call two
if 2 right
:wrong
call wrong
end
:right
call wait
iftrue yes
call no
end
:yes
call yes
end
